/*
 * Empty public class with no members, usable as a base type.
 */
package com.alipay.internal;

public class EmptyBase{}
