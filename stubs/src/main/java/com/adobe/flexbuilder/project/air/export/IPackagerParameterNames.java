package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's AIR export: the names of what a packager's command is made of; here, the
 * package targets (the values of -target) of the iOS packager.
 */
public interface IPackagerParameterNames
{
	/** A package target, by the value -target takes. */
	enum TargetType
	{
		IPA_TEST("ipa-test"), //$NON-NLS-1$
		IPA_DEBUG("ipa-debug"), //$NON-NLS-1$
		IPA_TEST_INTERPRETER("ipa-test-interpreter"), //$NON-NLS-1$
		IPA_DEBUG_INTERPRETER("ipa-debug-interpreter"), //$NON-NLS-1$
		IPA_TEST_INTERPRETER_SIMULATOR("ipa-test-interpreter-simulator"), //$NON-NLS-1$
		IPA_DEBUG_INTERPRETER_SIMULATOR("ipa-debug-interpreter-simulator"), //$NON-NLS-1$
		IPA_AD_HOC("ipa-ad-hoc"), //$NON-NLS-1$
		IPA_APP_STORE("ipa-app-store"); //$NON-NLS-1$

		private final String fTarget;

		TargetType(String target)
		{
			fTarget = target;
		}

		@Override
		public String toString()
		{
			return fTarget;
		}

		/** The target of that -target value (exactly); null for another value. */
		public static TargetType toPackageType(String target)
		{
			for (TargetType type : values())
			{
				if (type.fTarget.equals(target))
					return type;
			}
			return null;
		}
	}
}
