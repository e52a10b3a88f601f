package games.h365.sdk.dataanalyst;

// SKELETON: to be written
public class DataAnalystManager {
    public void stepCompletionEvent(String stepName, String stepId, boolean success) { throw new UnsupportedOperationException("TODO"); }
    public void setCustomerUserId(String customerUserId) { throw new UnsupportedOperationException("TODO"); }
    public void gameStartEvent() { throw new UnsupportedOperationException("TODO"); }
    public void loginEvent() { throw new UnsupportedOperationException("TODO"); }
    public void completedRegistrationEvent() { throw new UnsupportedOperationException("TODO"); }
}
