package com.calrefen.security;

/**
 * 身份，如用户
 */
public interface Identity {
}
