/*
 * Wraps URLEncoder and URLDecoder with a fixed UTF-8 charset and turns the checked
 * UnsupportedEncodingException into an unchecked IllegalStateException, so callers need no try
 * block.
 */
package com.novell.nds.dirxml.driver.manualtask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encodes and decodes the names and values of a URL query string
 * (application/x-www-form-urlencoded, UTF-8).
 */
class URLCodec {

   private static final String ENCODING = "UTF-8";

   static String encode(String s) {
      try {
         return URLEncoder.encode(s, ENCODING);
      }
      catch (UnsupportedEncodingException e) {
         // The Java platform must support UTF-8, so this branch is not expected to run.
         throw new IllegalStateException(e.toString());
      }
   }

   static String decode(String s) {
      try {
         return URLDecoder.decode(s, ENCODING);
      }
      catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e.toString());
      }
   }
}
