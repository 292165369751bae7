/*
 * Shows the blind-date explanation page using UserAgreementAct's single-page screen.
 */
package com.app.tanqo;

/**
 * 相亲会说明
 */
public class BlindDateExplainAct extends UserAgreementAct {

	public BlindDateExplainAct() {
		layout = R.layout.win_blind_explain;
	}
}
