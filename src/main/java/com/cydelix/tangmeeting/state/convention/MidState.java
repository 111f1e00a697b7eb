package com.cydelix.tangmeeting.state.convention;

/**
 * 会议中
 */
public class MidState implements ConventionState {
}
