package com.briveren.server.exception;

/**
 * Checked exception with a message only; no cause is attached.
 */
public class NonFatalException extends Exception
{
   public NonFatalException(String msg)
   {
      super(msg);
   }
}
