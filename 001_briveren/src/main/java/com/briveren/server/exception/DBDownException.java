package com.briveren.server.exception;

/**
 * Checked exception holding only a message; no cause is chained.
 */
public class DBDownException extends Exception
{
    public DBDownException(String errorMsg)
    {
        super(errorMsg);
    }
}
