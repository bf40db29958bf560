/*
 * Marks a method whose arguments LoggerAop should log.
 */
package cn.com.ixvolio.ccms.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.servlet.http.HttpServletRequest;

@Inherited
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggerAspect {
    /**
     * Only arguments of this class or its subclasses are logged.
     */
    Class type() default HttpServletRequest.class;
}
