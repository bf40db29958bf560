/*
 * Maps requests to /index onto the view named "index", and the configured view resolver renders
 * that view.
 */
package cn.com.ixvolio.ccms.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 首页
 */
@Controller
public class IndexController {

	/**
	 * 接口功能：首页
	 */
	@RequestMapping("/index")
	public String index() {
		return "index";
	}
	
}
