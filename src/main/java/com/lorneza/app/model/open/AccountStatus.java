/*
 * Groups the review outcome of an account application into four parts: an overall progress string,
 * a per-step state in ModulesBean, per-step reasons in ReasonBean, and a history list. ModulesBean
 * and ReasonBean use the same seven step names. A screen can pair a step's state with its reasons
 * by calling the matching getters on both. Every value is a raw string or list of strings. Nothing
 * here checks states against each other or sorts the history.
 */
package com.lorneza.app.model.open;

import java.util.List;

/**
 * Review state of an account opening: overall progress, the state of each step,
 * the reasons a step was sent back, and the review history.
 */
public class AccountStatus {
    /**
     * A single string for the whole application; it is not derived from the per-step states here.
     */
    private String progress;
    private ModulesBean modules;
    private ReasonBean reason;
    /**
     * Entries keep the order of the list they arrived in, and the list may be null.
     */
    private List<AuditProgressBean> audit_progress;

    public String getProgress() {
        return progress;
    }

    public ModulesBean getModules() {
        return modules;
    }

    public ReasonBean getReason() {
        return reason;
    }

    public List<AuditProgressBean> getAudit_progress() {
        return audit_progress;
    }

    /**
     * The state of each step.
     */
    public static class ModulesBean {
        private String idcard;
        private String userinfo;
        private String work;
        private String finance;
        private String experience;
        private String risk;
        private String signature;

        public String getIdcard() {
            return idcard;
        }

        public String getUserinfo() {
            return userinfo;
        }

        public String getWork() {
            return work;
        }

        public String getFinance() {
            return finance;
        }

        public String getExperience() {
            return experience;
        }

        public String getRisk() {
            return risk;
        }

        public String getSignature() {
            return signature;
        }
    }

    /**
     * Why each step was sent back; a list may be null or empty.
     */
    public static class ReasonBean {
        private List<String> idcard;
        private List<String> userinfo;
        private List<String> work;
        private List<String> finance;
        private List<String> experience;
        private List<String> risk;
        private List<String> signature;

        public List<String> getIdcard() {
            return idcard;
        }

        public List<String> getUserinfo() {
            return userinfo;
        }

        public List<String> getWork() {
            return work;
        }

        public List<String> getFinance() {
            return finance;
        }

        public List<String> getExperience() {
            return experience;
        }

        public List<String> getRisk() {
            return risk;
        }

        public List<String> getSignature() {
            return signature;
        }
    }

    /**
     * Day and time are separate unparsed strings, so sorting or formatting them is left to the
     * caller.
     */
    public static class AuditProgressBean {
        private String day;
        private String time;
        private String module;
        private String value;

        public String getDay() {
            return day;
        }

        public String getTime() {
            return time;
        }

        public String getModule() {
            return module;
        }

        public String getValue() {
            return value;
        }
    }
}
