/*
 * Guards audit pages by letting a request through only when the session holds an "audit_session"
 * attribute.
 */
package cn.com.ixvolio.ccms.interceptor;

import cn.com.ixvolio.ccms.entity.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class AuditInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// getSession() creates a session if none exists, so a first visit reaches the null check.
		Admin audit = (Admin) request.getSession().getAttribute("audit_session");
		//判断是否已经登录，未登录重定向到登录界面
		if(audit == null) {
            response.sendRedirect(request.getSession().getServletContext().getContextPath() + "/audit/login");
			// Returning false stops Spring from calling the handler once the redirect is sent.
			return false;
		}
		return true;
	}

}
