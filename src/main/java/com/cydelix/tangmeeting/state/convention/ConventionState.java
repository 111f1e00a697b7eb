package com.cydelix.tangmeeting.state.convention;

/**
 * Describe: 会议状态接口（用作状态模式）
 */
public interface ConventionState {
}
