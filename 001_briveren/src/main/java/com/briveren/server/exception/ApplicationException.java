package com.briveren.server.exception;

/**
 * Checked exception that keeps only a message; no cause is chained.
 */
public class ApplicationException extends Exception
{
    public ApplicationException(String errorMsg)
    {
        super(errorMsg);
    }
}
