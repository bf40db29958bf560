/*
 * Logs the arguments of controller methods marked with LoggerAspect, before the method runs. The
 * marker annotation's type attribute picks which arguments get logged. An HttpServletRequest
 * argument is logged as its parameter map, and any other matching argument is logged through
 * toString. Every line is prefixed with the method name and the request URL, which come from the
 * request bound to the current thread. This aspect has Order 1, so it runs outside OperationAop.
 */
package cn.com.ixvolio.ccms.aspect;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
@Order(1)
public class LoggerAop {

    private static final Logger log = LoggerFactory.getLogger(LoggerAop.class);

    /**
     * Matches only methods that carry the LoggerAspect annotation directly; the empty body just
     * names the pointcut.
     */
    @Pointcut("@annotation(cn.com.ixvolio.ccms.aspect.LoggerAspect)")
    public void service() {

    }

    /**
     * Logs the arguments of annotated methods, then proceeds. Any Throwable, whether from logging
     * or from the target method, is logged with its stack trace and rethrown to the caller.
     */
    @Around("service()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            Object[] args = joinPoint.getArgs();
            // Request attributes exist only on a thread that is serving a web request, and the URL
            // in every log line comes from here.
            final ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            assert sra != null;
            HttpServletRequest request = sra.getRequest();
            String url = request.getRequestURL().toString();
            String methodName = joinPoint.getSignature().getName();

            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            LoggerAspect loggerAspect = methodSignature.getMethod().getAnnotation(LoggerAspect.class);
            // Defaults to HttpServletRequest when the annotation gives no type.
            Class clazz = loggerAspect.type();

            for (Object arg:args) {
                // Arguments that are not instances of the configured type are skipped, including
                // null arguments, since isInstance(null) is false.
                if (clazz.isInstance(arg)) {
                    if (arg instanceof HttpServletRequest) {
                        HttpServletRequest reqArg = (HttpServletRequest) arg;
                        Map<String, String[]> parameterMap = reqArg.getParameterMap();
                        if (parameterMap.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(" requestParams[");
                            // Builds one "key=[v1,v2]," chunk per parameter; for example,
                            // a={"1","2"} and b={"x"} produce " requestParams[a=[1,2],b=[x]]."
                            // after the trims below.
                            for (Map.Entry entry : parameterMap.entrySet()) {
                                if (entry.getValue() instanceof String[]) {
                                    String[] values = (String[]) entry.getValue();
                                    builder.append(entry.getKey()).append("=[");
                                    for (String val : values) {
                                        // A null value is written as just the separator, so it
                                        // shows up as an empty slot between commas.
                                        builder.append(val == null ? "," : val+",");
                                    }
                                    // Drops the trailing comma after the last value of this key.
                                    builder.deleteCharAt(builder.length() - 1);
                                    builder.append("],");

                                } else {
                                    builder.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
                                }
                            }
                            // Drops the comma that followed the last key's closing bracket; this
                            // is safe because the map is non-empty here.
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append("].");
                            log.info(methodName + "[" + url + "]" + builder.toString());
                        } else {
                            log.info(methodName + "[" + url + "]" + " requestParams is empty.");
                        }
                        // Skips the generic toString log below so that a request argument is
                        // logged only once.
                        continue;
                    }
                    log.info(methodName+ "["+url+"]"+" params"+"["+arg.toString()+"].");
                }
            }
            // The target runs only after all matching arguments have been logged.
            return joinPoint.proceed();
        } catch (Throwable e) {
            log.error("[LoggerAop.around()]"+" error:" + e.getMessage(), e);
            throw e;
        }
    }

}
