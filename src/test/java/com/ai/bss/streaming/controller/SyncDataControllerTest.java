/*
 * Boots the application on a random port and checks the shape of the server time answered by
 * /dmp/system/date.
 */
package com.ai.bss.streaming.controller;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SyncDataControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void dateAnswersTheServerTime() {
        // Only the yyyy-MM-dd HH:mm:ss form is checked, not the value.
        assertThat(rest.getForObject("/dmp/system/date", String.class))
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    }
}
