/* Stand-in for the platform's event args that collect an operation's validators. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

	private final List<AbstractValidator> validators = new ArrayList<>(4);

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
	}

	public List<AbstractValidator> getValidators() {
		return validators;
	}
}
