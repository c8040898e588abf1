/*
 * Stand-in for the user's own application that the launcher keeps current: it prints the
 * arguments of its boot and asks the launcher's in-application API about updates.
 */
import java.util.Arrays;

import com.zalrilio.AutoUpdate.AutoUpdate;
import com.zalrilio.Bootstrap.BootstrapSupport;

public class StandInApp implements BootstrapSupport
{
	public void boot(String[] args) throws Exception
	{
		System.out.println("StandInApp booted with " + Arrays.toString(args));
		AutoUpdate au = new AutoUpdate(args[1]);
		System.out.println("StandInApp isUpdated " + au.isUpdated());
		System.out.println("StandInApp checkCriticalUpdate " + au.checkCriticalUpdate());
	}
}
