package com.zoho.sheet2app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.connection.RedisConnectionManager;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SheetAppStartListenerTest {

	/** The web application's context as Jetty gives it: its root is src/main/webapp. */
	static ServletContext webappContext() {
		return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getInitParameter":
				return "sheet2appSettings".equals(args[0]) ? "/WEB-INF/conf/sheet2app.properties" : null;
			case "getRealPath":
				return new File("src/main/webapp", (String) args[0]).getAbsolutePath();
			default:
				return null;
			}
		});
	}

	@Test
	public void startSetsUpRedisAndTheColumnStore() throws Exception {
		long before = System.currentTimeMillis();
		new SheetAppStartListener().contextInitialized(new ServletContextEvent(webappContext()));

		Jedis jedis = RedisConnectionManager.cinterface.getJedisConnection();
		try {
			String started = jedis.get("app:server_start");
			assertNotNull(started);
			assertTrue(Long.parseLong(started) >= before);
			assertEquals(2, jedis.getDB());
		} finally {
			RedisConnectionManager.cinterface.returnRedis(jedis);
		}
		assertTrue(DataStoreManager.api instanceof RedisHashMapManager);
	}
}
