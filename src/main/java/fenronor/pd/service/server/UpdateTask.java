package fenronor.pd.service.server;

import fenronor.pd.service.util.ServerClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one log message with the device id to the log server; run it on its own thread.
 */
public class UpdateTask implements Runnable
{
	private final String deviceId;
	private final String serverUrl;
	private String value;

	public UpdateTask(String deviceId, String serverUrl)
	{
		this.deviceId = deviceId;
		this.serverUrl = serverUrl;
	}

	public void setValue(String msg)
	{
		// Must be set before the thread runs; otherwise run puts null under message.
		value = msg;
	}

	@Override
	public void run()
	{
		// A new map on each run, so each run sends the value set at that time.
		Map<String, String> data = new HashMap<String, String>();
		data.put("deviceId", deviceId);
		data.put("message", value);
		ServerClient.sendDataToServer(serverUrl, data, "UpdateTask", 30000);
	}
}
