package com.solvelix.adventuresmash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Localizer {
   /**
    * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits; signs server requests.
    */
   public static String localize(String text) {
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
         StringBuilder sb = new StringBuilder();
         for(byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
         }

         return sb.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      } catch (java.io.UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * The game ships one language, so text stays as it is.
    */
   public static String translate(String text) {
      return text;
   }
}
