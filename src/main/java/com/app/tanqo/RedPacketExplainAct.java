/*
 * Shows the red packet explanation page using UserAgreementAct's single-page screen.
 */
package com.app.tanqo;

/**
 * 红包说明
 */
public class RedPacketExplainAct extends UserAgreementAct {

	public RedPacketExplainAct() {
		layout = R.layout.win_red_explain;
	}
}
