/*
 * Boots the application, either as a standalone Spring Boot process through main or as a WAR in a
 * servlet container through configure, and registers MyBatis mapper interfaces from the mapper
 * package.
 */
package cn.com.ixvolio.ccms;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
@MapperScan(value = "cn.com.ixvolio.ccms.mapper")
public class CcmsApplication extends SpringBootServletInitializer{

    public static void main(String[] args) {
        SpringApplication.run(CcmsApplication.class, args);
    }

    /**
     * The servlet container calls this when deploying the WAR, so it must name the same source
     * class that main runs.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(CcmsApplication.class);
    }
}
