package cn.com.ixvolio.ccms.interceptor;

import cn.com.ixvolio.ccms.entity.SysUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class UserInterceptor implements HandlerInterceptor {

	/**
	 * Allows the request only when a logged-in user is stored under "user_session"; otherwise it
	 * redirects to the user login page within the same context path.
	 */
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// getSession() creates a session if none exists, so the lookup never meets a null session.
		SysUser user = (SysUser) request.getSession().getAttribute("user_session");
		if(user == null) {
            response.sendRedirect(request.getSession().getServletContext().getContextPath() + "/user/login");
			// false ends processing here; the handler is skipped once the redirect is sent.
			return false;
		}
		return true;
	}

}
