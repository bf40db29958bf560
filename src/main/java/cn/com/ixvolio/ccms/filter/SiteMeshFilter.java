/*
 * Wraps responses in a layout page chosen by request path: each area of the site (user, endorser,
 * admin, audit) gets its own decorator, and the listed paths are left undecorated.
 */
package cn.com.ixvolio.ccms.filter;

import org.sitemesh.builder.SiteMeshFilterBuilder;
import org.sitemesh.config.ConfigurableSiteMeshFilter;

/**
 * 页面装饰过滤器
 */
public class SiteMeshFilter extends ConfigurableSiteMeshFilter {

    @Override
    protected void applyCustomConfiguration(SiteMeshFilterBuilder builder) {
        builder
                .addDecoratorPath("/*", "/decorator/default")
                .addDecoratorPath("/user/**", "/decorator/user")
                .addDecoratorPath("/endorser/**", "/decorator/endorser")
                .addDecoratorPath("/admin/**", "/decorator/admin")
                .addDecoratorPath("/audit/**", "/decorator/audit")
                .addExcludedPath("/user/register")
                .addExcludedPath("/user/validate")
                .addExcludedPath("/user/reset")
                .addExcludedPath("/**/login")
                .addExcludedPath("/static/**")
                .addExcludedPath("/user/chaincertDetail")
                .addExcludedPath("/user/endorserDetail")
                .addExcludedPath("/admin/init")
                .addExcludedPath("/audit/init")
                ;
    }

}
