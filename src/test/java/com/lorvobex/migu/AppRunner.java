package com.lorvobex.migu;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Command line start of the app: runs LaunchApp under Robolectric, whose host (AppHost) starts the
 * stand-in backend from stubs/ on a free loopback port and points the app's server setting at it.
 * Arguments: [activity class name] [key=value extras...]
 */
public class AppRunner {

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("app.activity", args[0]);
			StringBuilder extras = new StringBuilder();
			for (int i = 1; i < args.length; i++) {
				extras.append(args[i]).append(';');
			}
			System.setProperty("app.extras", extras.toString());
		}
		Result result = JUnitCore.runClasses(LaunchApp.class);
		for (Failure f : result.getFailures()) {
			System.out.println("Failed: " + f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
