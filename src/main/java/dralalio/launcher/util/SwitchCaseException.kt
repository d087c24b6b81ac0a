package dralalio.launcher.util

/** Thrown for a value that a `when` over known cases doesn't handle. */
class SwitchCaseException(value: Int) : IllegalStateException("Unexpected case: $value")
