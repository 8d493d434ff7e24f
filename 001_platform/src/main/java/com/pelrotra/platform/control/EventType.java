/*
 * Lists view-navigation and payment-screen actions as plain constants with no attached data or
 * behaviour.
 */
package com.pelrotra.platform.control;

/**
 * 动作枚举
 */
public enum EventType {
	ET_BackToLastView, ET_ConfirmSendSMS, ET_VerifyCodeFullView, ET_VerifyCodeSimpleView, ET_GOFullSMSView, ET_GOSimpleSMSView, ET_GOAlipayView, ET_GOTencentMMView, ET_ChangePayView;
}
