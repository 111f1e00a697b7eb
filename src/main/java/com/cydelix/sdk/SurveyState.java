package com.cydelix.sdk;

/**
 * What the host is told about the survey shown after a meeting.
 */
public enum SurveyState {
    Survey_None,
    Survey_WillShow,
    Survey_DidHide
}
