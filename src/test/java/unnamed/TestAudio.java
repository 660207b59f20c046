package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for an audio device in the tests: a mixer whose clips accept everything and play
 * nothing, so that the MIDlet's sound can be made on a machine with no sound card.
 */
public class TestAudio extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("test", "test", "silent audio line", "1") {
	};

	static final Object LINE = Proxy.newProxyInstance(TestAudio.class.getClassLoader(),
			new Class<?>[] {Mixer.class, Clip.class}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "getMixerInfo": return INFO;
					case "isLineSupported": return true;
					case "getLine": return proxy;
					case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
					case "equals": return proxy == args[0];
					case "hashCode": return 0;
					case "toString": return "silent audio line";
				}
				Class<?> type = method.getReturnType();
				if (type.isArray())
					return Array.newInstance(type.getComponentType(), 0);
				if (type == boolean.class)
					return false;
				if (type == int.class)
					return 0;
				if (type == long.class)
					return 0L;
				if (type == float.class)
					return 0f;
				return null;
			});

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) LINE;
	}
}
