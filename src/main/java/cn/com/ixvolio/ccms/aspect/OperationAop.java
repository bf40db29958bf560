/*
 * Writes an audit log line for methods marked with OperationAspect, but only after they succeed.
 * The target runs first. Its return value is inspected, and a log line is written only when the
 * value is a Result whose code is GlobalConstants.SUCCESS. The username comes from the session
 * user, or from a SysUser argument when the session has none. Role and operation come from the
 * annotation. Order 2 places this aspect inside LoggerAop.
 */
package cn.com.ixvolio.ccms.aspect;

import cn.com.ixvolio.ccms.config.GlobalConstants;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.web.Result;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@Scope
@Aspect
@Order(2)
public class OperationAop {

    private static final Logger log = LoggerFactory.getLogger(OperationAop.class);

    /**
     * Binds to methods that carry the OperationAspect annotation.
     */
    @Pointcut("@annotation(cn.com.ixvolio.ccms.aspect.OperationAspect)")
    public void service() {

    }

    /**
     * Audit-logs an operation only after the target returns a Result whose code equals SUCCESS.
     * Exceptions are logged with their stack trace and rethrown.
     */
    @Around("service()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            // Proceeding first means failed or thrown calls are never audited; only the catch
            // below logs them.
            Object obj = joinPoint.proceed();
            if (obj instanceof Result) {
                Result result = (Result) obj;
                // SUCCESS is 0, so a Result with code -1 (ERROR) is returned without an audit
                // entry.
                if (result.getCode() == GlobalConstants.SUCCESS) {
                    final ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
                    assert sra != null;
                    HttpServletRequest request = sra.getRequest();
                    // getSession() creates a session when none exists, so an empty session is
                    // possible and the lookup below then yields null.
                    HttpSession session = request.getSession();

                    MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
                    OperationAspect operationAspect = methodSignature.getMethod().getAnnotation(OperationAspect.class);
                    String operation = operationAspect.operation();
                    String role = operationAspect.role();
                    String username = "";
                    if (StringUtils.isEmpty(username)) {
                        // Reads the logged-in user stored under the "user_session" key.
                        SysUser user = (SysUser) session.getAttribute("user_session");
                        if (user != null) username = user.getUsername();
                    }
                    // Falls back to the method's own SysUser argument, which covers calls such as
                    // login where no session user has been stored yet.
                    if (StringUtils.isEmpty(username)) {
                        Object[] args = joinPoint.getArgs();
                        for (Object arg:args) {
                            // If several SysUser arguments are passed, the last one's username
                            // wins.
                            if (arg instanceof SysUser) {
                                SysUser user = (SysUser) arg;
                                username = user.getUsername();
                            }
                        }
                    }
                    // A new SimpleDateFormat is built on each call, so no formatter instance is
                    // shared between threads.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    // Placeholders are filled in the order role, username, timestamp, operation;
                    // the username may be empty if neither source supplied one.
                    log.info("【审计】{}[{}]于[{}]进行[{}]操作",role,username,date,operation);
                }
            }
            // The target's result is passed back unchanged whether or not it was audited.
            return obj;
        } catch (Throwable e) {
            log.error("[OperationAop.around()]"+" error:" + e.getMessage(), e);
            throw e;
        }
    }
}
