/*
 * Base for web tests that load the full Spring Boot context with MockMvc and a JdbcTemplate on the
 * same database. Before every test it initialises the SiteMesh filter, truncates the program's
 * tables with identity restart so new rows get ids from 1, and calls each GlobalConfig refresh
 * method. order() writes an order with one endorsement directly, for tests that need existing
 * data.
 */
package cn.com.ixvolio.ccms;

import cn.com.ixvolio.ccms.config.GlobalConfig;
import cn.com.ixvolio.ccms.filter.SiteMeshFilter;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The real context on the ccms database, emptied before each test.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WebTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    private FilterRegistrationBean<SiteMeshFilter> siteMesh;

    @Autowired
    private ServletContext servletContext;

    /** MockMvc adds the filter beans without initialising them; a container would. */
    @BeforeEach
    void emptyTables() throws Exception {
        siteMesh.getFilter().init(new MockFilterConfig(servletContext));
        // restart identity makes the first inserted user and order get id 1, which the tests rely
        // on. cascade lets the truncate proceed despite foreign keys between these tables.
        jdbc.execute("truncate tb_sys_param, tb_admin, tb_user, tb_oid, tb_order, tb_endorsement restart identity cascade");
        GlobalConfig.refreshPcs();
        GlobalConfig.refreshSvs();
        GlobalConfig.refreshRa();
        GlobalConfig.refreshQRCode();
        GlobalConfig.refreshSms();
    }

    /** An order with one endorsement, as the apply job leaves them; returns the order id. */
    protected int order(int userId, String serialNumber, String chainCert, String nonce, String endorserCert) {
        // returning id gives back the generated key from the same statement. order_no is 'no-'
        // plus the serial number, so sn1 gives no-sn1.
        Integer id = jdbc.queryForObject("insert into tb_order (order_no, user_id, serial_number, chain_cert, status, create_date)"
                + " values ('no-' || ?, ?, ?, ?, 5, now()) returning id", Integer.class, serialNumber, userId, serialNumber, chainCert);
        // The endorsement expires 3 days and 1 hour from now, so a count of whole days reads 3.
        // apply_info names oid 1.2.1, and the challenge code is fixed at 123456.
        jdbc.update("insert into tb_endorsement (order_id, apply_info, nonce, challenge_code, baseimg, endorser_cert, status,"
                + " create_date, expiry_date) values (?, '{\"name\":\"张三\",\"oid\":\"1.2.1\"}', ?, '123456', 'img', ?, 2, now(),"
                + " now() + interval '3 days 1 hour')", id, nonce, endorserCert);
        return id;
    }
}
