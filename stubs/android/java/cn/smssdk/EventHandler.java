// Stand-in for the Mob SMSSDK (cn.smssdk.EventHandler): the callback SMSSDK reports its events to.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
