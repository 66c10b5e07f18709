/*
 * Exposes the server's current time so callers can read the clock of this host.
 */
package com.ai.bss.streaming.controller;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dmp/system")
public class SyncDataController {

	private static final Logger log = LoggerFactory.getLogger(SyncDataController.class);

	@RequestMapping(value = "/date", method = RequestMethod.GET)
	@ResponseBody
	public String currentDate() {
		log.info("get currentDate");
		// Hutool formatDateTime renders the local time as yyyy-MM-dd HH:mm:ss in the JVM default
		// time zone.
		return DateUtil.formatDateTime(new Date());
	}
	
}
