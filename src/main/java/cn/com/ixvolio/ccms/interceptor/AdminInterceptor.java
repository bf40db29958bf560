package cn.com.ixvolio.ccms.interceptor;

import cn.com.ixvolio.ccms.entity.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class AdminInterceptor implements HandlerInterceptor {

	/**
	 * Allows the request only when a logged-in admin is stored under "admin_session"; otherwise it
	 * redirects to the admin login page within the same context path.
	 */
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// getSession() creates a session when there is none, so even a first request ends up with
		// one.
		Admin admin = (Admin) request.getSession().getAttribute("admin_session");
		if(admin == null) {
            response.sendRedirect(request.getSession().getServletContext().getContextPath() + "/admin/login");
			// Returning false stops the chain, so the handler does not run after the redirect.
			return false;
		}
		return true;
	}

}
