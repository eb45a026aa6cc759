import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Run by build/prepare.sh: rewrites the android.support references in an AAR's classes.jar to their androidx names,
 * as the Android build's Jetifier does. Usage: java -cp <jetifier class path> build/Jetify.java IN.jar OUT.jar
 */
public class Jetify {
	public static void main(String[] args) {
		Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
				false, false, true, false, false, null);
		Set<FileMapping> files = new HashSet<>();
		files.add(new FileMapping(new File(args[0]), new File(args[1])));
		processor.transform2(files, true, false);
	}
}
