/*
 * A checked exception with no message or fields, visible only inside this package.
 */
package com.calvetro.pipelinestools.utils;

@SuppressWarnings("serial")
class ProcessConnectionLostException extends Exception {}
