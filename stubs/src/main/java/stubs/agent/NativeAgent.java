package stubs.agent;

// Stands in for the host's binding of native libraries: a Java agent that gives each native method
// of a program class a body calling the static method of the same name in the class beside it
// named <Class>Natives (this first for instance methods), and turns the program's
// System.loadLibrary calls of libraries that have such stand-ins into no-ops.

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class NativeAgent implements ClassFileTransformer
{
	/** Library name to a class whose natives it holds; the library "loads" when that class's stand-in exists. */
	private static final Map<String, String> LIBRARIES = Map.of(
		"dhutilj", "com.novell.nds.dhutil.DDSServ",
		"novlactj", "com.novell.act.Activation",
		"jntls", "com.novell.nds.ntls.NTLSSocket",
		"jsas", "com.novell.service.security.net.nssl.SASSocketImpl",
		"dirxml_remote_jni", "com.novell.nds.dirxml.remote.loader.NativeHooks");

	public static void premain(String args, Instrumentation inst)
	{
		inst.addTransformer(new NativeAgent());
	}

	public static void agentmain(String args, Instrumentation inst)
	{
		premain(args, inst);
	}

	/** Replaces System.loadLibrary in program classes. */
	public static void loadLibrary(String name)
	{
		String owner = LIBRARIES.get(name);
		if (owner != null)
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null)
				cl = NativeAgent.class.getClassLoader();
			if (cl.getResource(owner.replace('.', '/') + "Natives.class") != null)
				return;
		}
		System.loadLibrary(name);
	}

	private static boolean isProgramClass(String name)
	{
		return name.startsWith("com/novell/") || name.startsWith("novell/") || name.startsWith("com/norberen/");
	}

	public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
		ProtectionDomain domain, byte[] bytes)
	{
		if (className == null || loader == null || !isProgramClass(className) || className.endsWith("Natives"))
			return null;
		try
		{
			boolean hasStandIn = loader.getResource(className + "Natives.class") != null;
			ClassReader reader = new ClassReader(bytes);
			ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			boolean[] changed = { false };
			reader.accept(new ClassVisitor(Opcodes.ASM9, writer)
			{
				public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc)
				{
					if ((access & Opcodes.ACC_NATIVE) != 0 && hasStandIn)
					{
						changed[0] = true;
						MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, sig, exc);
						bridge(mv, className, access, name, desc);
						return null;
					}
					MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
					return new MethodVisitor(Opcodes.ASM9, mv)
					{
						public void visitMethodInsn(int op, String owner, String mname, String mdesc, boolean itf)
						{
							if (op == Opcodes.INVOKESTATIC && owner.equals("java/lang/System")
								&& mname.equals("loadLibrary"))
							{
								changed[0] = true;
								owner = "stubs/agent/NativeAgent";
							}
							super.visitMethodInsn(op, owner, mname, mdesc, itf);
						}
					};
				}
			}, 0);
			return changed[0] ? writer.toByteArray() : null;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
	}

	/** Writes the body: load this (if any) and the arguments, call <owner>Natives.name, return. */
	private static void bridge(MethodVisitor mv, String owner, int access, String name, String desc)
	{
		boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
		Type[] args = Type.getArgumentTypes(desc);
		Type ret = Type.getReturnType(desc);
		mv.visitCode();
		int slot = 0;
		StringBuilder d = new StringBuilder("(");
		if (!isStatic)
		{
			mv.visitVarInsn(Opcodes.ALOAD, slot++);
			d.append('L').append(owner).append(';');
		}
		for (Type t : args)
		{
			mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
			slot += t.getSize();
			d.append(t.getDescriptor());
		}
		d.append(')').append(ret.getDescriptor());
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner + "Natives", name, d.toString(), false);
		mv.visitInsn(ret.getOpcode(Opcodes.IRETURN));
		mv.visitMaxs(0, 0);
		mv.visitEnd();
	}
}
