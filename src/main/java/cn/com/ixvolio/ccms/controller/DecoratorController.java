/*
 * Maps each /decorator path to its page-layout view, one per user role, so pages can be wrapped in
 * the layout matching their role.
 */
package cn.com.ixvolio.ccms.controller;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/decorator")
public class DecoratorController {

    /**
     * The default layout is used when no role-specific decorator applies.
     */
    @RequestMapping("/default")
    public String index(ModelMap modelMap) {
        return "decorators/default";
    }

    @RequestMapping("/user")
    public String userIndex(ModelMap modelMap) {
        return "decorators/user";
    }

    @RequestMapping("/endorser")
    public String endorserIndex(ModelMap modelMap) {
        return "decorators/endorser";
    }

    @RequestMapping("/admin")
    public String adminIndex(ModelMap modelMap) {
        return "decorators/admin";
    }

    @RequestMapping("/audit")
    public String auditIndex(ModelMap modelMap) {
        return "decorators/audit";
    }
}
