/*
 * Boots the Spring application with JPA auditing on, scanning components, JPA repositories and
 * entities under com.ai.bss.streaming, plus components from the MinIO component packages.
 */
package com.ai.bss.streaming;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@EnableJpaRepositories(basePackages = "com.ai.bss.streaming")
@EntityScan(basePackages = "com.ai.bss.streaming")
@ComponentScan(basePackages = {"com.ai.bss.streaming","com.ai.bss.components.minio.*"})
@SpringBootApplication
@Configuration
@EnableJpaAuditing
public class StartApp {
	
	// Starts the embedded Spring context, which wires every controller and repository found by the
	// scans declared above.
	public static void main(String[] args) {
		SpringApplication.run(StartApp.class, args);
	}
}
