/*
 * Provides a log method whose body does nothing with the message.
 */
package com.brilanor.supercleaner.base.util;

/**
 * 功能: 日志工具类
 */
public class LogUtil {
  public static void log(String message){
  }
}
