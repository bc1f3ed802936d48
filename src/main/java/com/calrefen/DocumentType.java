/*
 * Names kinds of document; Excel is the only kind declared here.
 */
package com.calrefen;

/**
 * 文档类型
 */
public enum DocumentType {
	Excel
}
