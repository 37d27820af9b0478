// Stand-in for the platform class kd.bos.bill.events.AICommandEvent: a command of the AI assistant and the answer to it.
package kd.bos.bill.events;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class AICommandEvent {

    private final Command command;

    private ApiResult result;

    public AICommandEvent(Map<String, Object> parameter) {
        this.command = new Command(parameter);
    }

    public Command getCommand() {
        return command;
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }

    /** What the user asked for, as the assistant's parameters (texts). */
    public static class Command {

        private final Map<String, Object> parameter;

        public Command(Map<String, Object> parameter) {
            this.parameter = parameter;
        }

        public Map<String, Object> getParameter() {
            return parameter;
        }
    }
}
