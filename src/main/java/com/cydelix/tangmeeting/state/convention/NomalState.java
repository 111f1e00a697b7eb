package com.cydelix.tangmeeting.state.convention;

/**
 * 会议还没有开始的准备阶段
 */
public class NomalState implements ConventionState {
}
