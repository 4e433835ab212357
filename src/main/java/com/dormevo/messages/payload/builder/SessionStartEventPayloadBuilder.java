/*
 * Builds a SessionStartEventPayload from an integration info object and a resumed-session flag;
 * the two chained setters store values, and build() passes them to the constructor, giving null
 * and false when left unset.
 */
package com.dormevo.messages.payload.builder;

import com.dormevo.messages.payload.IntegrationInfo;
import com.dormevo.messages.payload.SessionStartEventPayload;

public class SessionStartEventPayloadBuilder {
    
    private IntegrationInfo integrationInfo;
    private boolean resumedSession;

    public SessionStartEventPayloadBuilder setIntegrationInfo(IntegrationInfo integrationInfo) {
        this.integrationInfo = integrationInfo;
        return this;
    }

    public SessionStartEventPayloadBuilder setResumedSession(boolean resumedSession) {
        this.resumedSession = resumedSession;
        return this;
    }
    
    public SessionStartEventPayload build() {
        return new SessionStartEventPayload(integrationInfo, resumedSession);
    }
}
