package com.talbeto.common.utils;

/**
 * The limits that apply to this member. redLimitResult stays null until known, and then
 * content filtering stays on.
 */
public class RedLimitHelper {

    public static volatile RedLimitResult redLimitResult = null;

    public static class RedLimitResult {
        private Boolean contentFilter;

        public Boolean getContentFilter() {
            return contentFilter;
        }

        public void setContentFilter(Boolean contentFilter) {
            this.contentFilter = contentFilter;
        }
    }
}
