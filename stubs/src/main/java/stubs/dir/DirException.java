package stubs.dir;

// Stand-in directory: a directory error with its (negative) code.
public class DirException extends Exception
{
	public final int code;

	public DirException(int code, String message)
	{
		super(message + " (" + code + ")");
		this.code = code;
	}
}
