/*
 * Sends log strings and throwables to Sentry as captured events unless SentryOnDebug is set.
 */
package br.com.obvono.android;

import io.sentry.Sentry;

public class Obvono {

  private static boolean SentryOnDebug = false;
  public static void Log(String str){
    if("cameranuvem".contains("cameranuvem") && !SentryOnDebug)
      Sentry.capture(str);
  }
  public static void Log(Throwable th){
    if("cameranuvem".contains("cameranuvem") && !SentryOnDebug)
      Sentry.capture(th);
  }


}
