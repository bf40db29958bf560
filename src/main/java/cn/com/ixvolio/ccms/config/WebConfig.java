/*
 * Sets up the Spring MVC web layer. It swaps in a JSON converter that writes with a text/html
 * UTF-8 content type. It registers a SiteMesh filter and a Kaptcha servlet at /kaptcha. It guards
 * the /admin, /audit and /user areas with their own interceptors. Each interceptor leaves its
 * area's login and initialisation paths open, and the user area also leaves registration, SMS,
 * validation, password reset and availability checks open, so clients can reach these before any
 * session user exists.
 */
package cn.com.ixvolio.ccms.config;

import cn.com.ixvolio.ccms.filter.SiteMeshFilter;
import cn.com.ixvolio.ccms.interceptor.AdminInterceptor;
import cn.com.ixvolio.ccms.interceptor.AuditInterceptor;
import cn.com.ixvolio.ccms.interceptor.UserInterceptor;

import com.google.code.kaptcha.servlet.KaptchaServlet;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter {


    /**
     * Jackson转换器，以text/html媒体类型返回JSON
     */
    public MappingJackson2HttpMessageConverter customJackson2HttpMessageConverter() {
        //(1)需要定义一个convert转换消息的对象;
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        //(2)设置支持的媒体类型为UTF-8编码的text/html;
        List<MediaType> supportedMediaTypes=new ArrayList<MediaType>();
        // Only text/html with UTF-8 is declared, so this converter answers only requests whose
        // acceptable or content type matches text/html.
        supportedMediaTypes.add(new MediaType(MediaType.TEXT_HTML,Charset.forName("UTF-8")));
        jsonConverter.setSupportedMediaTypes(supportedMediaTypes);
        // Not a bean, so each call returns a new converter; it is called once below.
        return jsonConverter;
    }

    /**
     * When this method adds any converter, Spring MVC skips its default converter list, so the
     * list here is all the converters used.
     */
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        //(3)将convert加入转换器列表.
        converters.add(customJackson2HttpMessageConverter());
    }

    @Bean
    public FilterRegistrationBean<SiteMeshFilter> siteMeshFilter() {
        FilterRegistrationBean<SiteMeshFilter> filter = new FilterRegistrationBean<>();
        filter.setFilter(new SiteMeshFilter());
        return filter;
    }

    /**
     * The captcha image; the servlet keeps its text in the session under KAPTCHA_SESSION_KEY.
     */
    @Bean
    public ServletRegistrationBean<KaptchaServlet> kaptchaServlet() {
        // Serves the generated image at /kaptcha.
        return new ServletRegistrationBean<>(new KaptchaServlet(), "/kaptcha");
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The excluded paths stay reachable without an admin login so that the first admin can
        // initialise the system and sign in.
        registry.addInterceptor(new AdminInterceptor())
                .addPathPatterns("/admin/**")
                .excludePathPatterns("/admin/login")
                .excludePathPatterns("/admin/init");


        registry.addInterceptor(new AuditInterceptor())
                .addPathPatterns("/audit/**")
                .excludePathPatterns("/audit/login")
                .excludePathPatterns("/audit/init");

        // Every excluded path is a step a visitor takes before having a session: logging in,
        // registering, SMS and validation, resetting a password, or checking whether a username or
        // phone number is taken.
        registry.addInterceptor(new UserInterceptor())
                .addPathPatterns("/user/**")
                .excludePathPatterns("/user/login")
                .excludePathPatterns("/user/register")
                .excludePathPatterns("/user/sendsms")
                .excludePathPatterns("/user/validate")
                .excludePathPatterns("/user/reset")
                .excludePathPatterns("/user/checkUsername")
                .excludePathPatterns("/user/checkCellphone");
    }
}
