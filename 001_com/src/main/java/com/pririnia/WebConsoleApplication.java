/*
 * Boots the web console with Spring Boot and scans the com.pririnia, com.mivivik and
 * sapphire.reports packages for components. Boot's JPA auto-configuration is switched off. In its
 * place a native Hibernate SessionFactory is built on Boot's DataSource, and a
 * HibernateTransactionManager on that factory becomes the context's transaction manager. main
 * starts the application standalone, and extending SpringBootServletInitializer lets an external
 * servlet container start the same application from a WAR.
 */
package com.pririnia;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

import sapphire.reports.CloudList;
import sapphire.reports.OnDemandJob;

/**
 * The web console: the cloud discovery controller and its services, the CloudList and
 * OnDemandJob servlets, JSP views in src/main/webapp, and the Hibernate SessionFactory and
 * transaction manager on the DataSource of application.properties.
 */
@SpringBootApplication(scanBasePackages = { "com.pririnia", "com.mivivik", "sapphire.reports" }, exclude = HibernateJpaAutoConfiguration.class)
public class WebConsoleApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(WebConsoleApplication.class, args);
	}

	// Each servlet instance is created here and mapped to one exact path, which Boot registers
	// with the servlet container at startup.
	@Bean
	public ServletRegistrationBean<CloudList> cloudList() {
		return new ServletRegistrationBean<>(new CloudList(), "/CloudList");
	}

	@Bean
	public ServletRegistrationBean<OnDemandJob> onDemandJob() {
		return new ServletRegistrationBean<>(new OnDemandJob(), "/OnDemandJob");
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		// Only @Entity classes under this package are mapped, so an entity outside it is unknown
		// to HQL.
		factory.setPackagesToScan("com.mivivik.cmdb.model");
		Properties properties = new Properties();
		// The dialect is fixed rather than detected from the database, so the generated SQL
		// follows MySQL 5 syntax.
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
		factory.setHibernateProperties(properties);
		return factory;
	}

	// The SessionFactory parameter is the object the LocalSessionFactoryBean above produces; this
	// manager's transactions bind a Hibernate session and its JDBC connection to the current
	// thread.
	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}
}
