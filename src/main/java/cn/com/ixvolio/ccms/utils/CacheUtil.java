/*
 * One static cache that any caller can read and write by string key.
 */
package cn.com.ixvolio.ccms.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class CacheUtil {

	/**
	 * Holds at most 10000 entries, each dropped 5 minutes after it was written.
	 */
	public static Cache<String,Object> cache = CacheBuilder.newBuilder()
	        .maximumSize(10000)
	        .expireAfterWrite(5L,TimeUnit.MINUTES)
	        .concurrencyLevel(100)
	        .recordStats().build();
}
