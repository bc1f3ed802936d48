package com.calrefen.code;

/**
 * 上下文的标记，如 QueryParser.Token
 */
public interface Token {
}
