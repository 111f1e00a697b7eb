package com.cydelix.tangmeeting.state.convention;

/**
 * intelligent mode
 */
public class AutoState implements ConventionState {

}
