/*
 * Tags a method for audit logging by OperationAop, which records the role and operation given
 * here.
 */
package cn.com.ixvolio.ccms.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperationAspect {
    /**
     * Written into the audit line as the acting role label.
     */
    String role();
    String operation();
}
