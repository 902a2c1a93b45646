/* Stand-in for the platform's event args naming the fields an operation loads. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

	private final List<String> fieldKeys = new ArrayList<>(10);

	public List<String> getFieldKeys() {
		return fieldKeys;
	}
}
