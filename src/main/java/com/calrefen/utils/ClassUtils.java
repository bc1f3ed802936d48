/*
 * Reflection helpers that find classes and resource files, build objects, read and write fields,
 * and convert values between types. The finders walk the directory tree under Path.getClassPath()
 * first. Then, only when ClassUtils itself was loaded from a jar, they scan that jar too and
 * append its matches. Conversion meets in cast(Object, Class): basic types, enums and strings go
 * through valueOf's text parsing. Other targets are built by createInstance and filled field by
 * field through getFields, getValue and setValue, and setValue calls cast again on each value.
 * Failures are mostly printed or logged and turned into null or a default rather than thrown.
 */
package com.calrefen.utils;

import com.calrefen.Path;
import com.calrefen.Result;
import com.calrefen.annotations.test.Test;
import com.calrefen.annotations.test.TestMethod;
import com.calrefen.data.DataType;
import com.calrefen.enums.SortDirection;
import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * 反射工具类
 *
 */
@Test
public class ClassUtils {
    /**
     * 基础类型
     */
    public static Map<String, Class<?>> basicTypes = new HashMap<String, Class<?>>() {
        {
            // Maps the Java keyword names of the primitive types and void to their class objects.
            // Class.forName cannot resolve a name such as "int", so a lookup by name needs a table
            // like this.
            this.put("int", int.class);
            this.put("byte", byte.class);
            this.put("double", double.class);
            this.put("short", short.class);
            this.put("long", long.class);
            this.put("float", float.class);
            this.put("char", char.class);
            this.put("boolean", boolean.class);
            this.put("void", void.class);
        }

    };

    /**
     * 基础数据类型
     */
    public static final Class<?>[] BASIS_TYPES = new Class<?>[]{int.class, Integer.class, boolean.class,
            Boolean.class, byte.class, Byte.class, char.class, short.class, Short.class, long.class, Long.class,
            double.class, Double.class, float.class, Float.class, String.class, Date.class, BigDecimal.class,
            BigInteger.class, Pattern.class};

    /**
     * Optional leading minus, digits, then an optional dot followed by digits: "-12.5" and "7"
     * match, while "+1", ".5", "1." and "1e3" do not.
     */
    public static final Pattern PATTERN_NUMBER = Pattern.compile("^\\-?\\d+(\\.\\d+)?$");

    /**
     * Requires a fractional part, so "3.0" matches and "3" does not; valueOf uses it to send
     * decimal text through Double before narrowing.
     */
    public static final Pattern PATTERN_NUMBER_FLOAT = Pattern.compile("^\\-?\\d+\\.\\d+$");

    /**
     * Whole numbers with an optional minus only; valueOf's enum branch uses it to tell numeric
     * text from a constant name.
     */
    public static final Pattern PATTERN_NUMBER_INTEGER = Pattern.compile("^\\-?\\d+$");

    /**
     * PATTERN_NUMBER with an optional exponent, as Double.toString writes it: "1.23456785E7" and
     * "6.3E-9" match.
     */
    public static final Pattern PATTERN_NUMBER_EXPONENT = Pattern.compile("^\\-?\\d+(\\.\\d+)?([eE][\\-+]?\\d+)?$");

    /**
     * 是否是基础数据类型
     *
     * @param c 类
     * @return
     */
    public static boolean isBasisType(Class<?> c) {
        // Exact class match only, so Timestamp, a subclass of Date, gives false; a null argument
        // also gives false.
        for (Class<?> item : BASIS_TYPES) {
            if (item.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取@{superClass}的子类
     *
     * @param superClass 父类
     * @return
     */
    public static List<Class<?>> getClasses(Class<?> superClass) {
        // Subclasses from the class-path directory come first in the list, and those from the jar
        // holding ClassUtils are appended after them.
        String classPath = Path.getClassPath();
        List<Class<?>> classes = getClasses(classPath, superClass);

        try {
            //自身
            String frameworkPath = URLDecoder.decode(ClassUtils.class.getResource("ClassUtils.class").getPath(),
                    "utf-8");
            // A class loaded from a jar has a resource path like
            // "file:/opt/lib/app.jar!/com/calrefen/utils/ClassUtils.class"; a directory path
            // has no ".jar!/" and skips this step.
            if (frameworkPath.indexOf(".jar!/") > 0) {
                // Drops the five characters of "file:" so the rest reads as a file-system path:
                // "file:/opt/lib/app.jar!/com/..." becomes "/opt/lib/app.jar!/com/...". The path
                // was URL-decoded above, so an encoded space such as %20 is a real space by now.
                if (frameworkPath.startsWith("file")) {
                    frameworkPath = frameworkPath.substring(5);
                }
                // Keeps everything up to and including ".jar", which is the match index plus 4
                // characters, so "/opt/lib/app.jar!/com/calrefen/utils/ClassUtils.class" becomes
                // "/opt/lib/app.jar".
                frameworkPath = frameworkPath.substring(0, frameworkPath.indexOf(".jar!/") + 4);
                // File.getPath rewrites the path with the platform's separator before the jar is
                // opened and scanned for subclasses.
                List<Class<?>> frameworkClasses = getClassFromJar(new File(frameworkPath).getPath(), superClass);
                if (frameworkClasses != null && frameworkClasses.size() > 0) {
                    for (Class<?> c : frameworkClasses) {
                        classes.add(c);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this handler is not expected
            // to run; if it did, the directory results would still be returned.
            e.printStackTrace();
        }

        return classes;
    }

    /**
     * 获取@{annotationClass}的注解的类
     *
     * @param annotationClass 注解类
     * @return
     */
    public static <T extends Annotation> List<Class<?>> getAnnotatedClasses(Class<T> annotationClass) {
        // Same two-step search as getClasses(Class): directory matches come first, then those of
        // the jar holding ClassUtils, found by the same "file:" and ".jar!/" trimming.
        String classPath = Path.getClassPath();
        List<Class<?>> classes = getAnnotatedClasses(classPath, annotationClass);

        try {
            //自身
            String frameworkPath = URLDecoder.decode(ClassUtils.class.getResource("ClassUtils.class").getPath(),
                    "utf-8");
            if (frameworkPath.indexOf(".jar!/") > 0) {
                if (frameworkPath.startsWith("file")) {
                    frameworkPath = frameworkPath.substring(5);
                }
                frameworkPath = frameworkPath.substring(0, frameworkPath.indexOf(".jar!/") + 4);
                List<Class<?>> frameworkClasses = getAnnotatedClassesFromJar(new File(frameworkPath).getPath(),
                        annotationClass);
                if (frameworkClasses != null && frameworkClasses.size() > 0) {
                    for (Class<?> c : frameworkClasses) {
                        classes.add(c);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return classes;
    }

    /**
     * 获取@{filename}的文件序列
     *
     * @param filename 文件名
     */
    public static InputStream getResources(String filename) {
        // The directory search wins: the jar holding ClassUtils is opened only when no file of
        // that name was found under the class path. The caller receives an open stream and is
        // responsible for closing it.
        String classPath = Path.getClassPath();
        InputStream stream = getResources(classPath, filename);
        if (stream == null) {
            try {
                //自身
                String frameworkPath = URLDecoder.decode(ClassUtils.class.getResource("ClassUtils.class").getPath(),
                        "utf-8");
                if (frameworkPath.indexOf(".jar!/") > 0) {
                    if (frameworkPath.startsWith("file")) {
                        frameworkPath = frameworkPath.substring(5);
                    }
                    frameworkPath = frameworkPath.substring(0, frameworkPath.indexOf(".jar!/") + 4);
                    stream = getResourcesFromJar(new File(frameworkPath).getPath(), filename);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Null when neither place holds a file named exactly filename.
        return stream;
    }

    /**
     * 获取@{path}目录中的文件名等于@{filename}的文件序列
     *
     * @param path     目录路径
     * @param filename 文件名
     */
    public static InputStream getResources(String path, String filename) {
        String classPath = Path.getClassPath();
        // Paths outside the class path give null without touching the disk, which also keeps the
        // recursion below inside the class-path tree.
        if (path.startsWith(classPath)) {
            File p = new File(path);
            if (p.exists()) {
                // Depth-first: a subdirectory is searched fully before later entries of this
                // directory, and the first match in File.listFiles order wins. That order is not
                // specified by the platform, so with two files of the same name, which one is
                // returned may vary.
                for (File file : p.listFiles()) {
                    if (file.isDirectory()) {
                        InputStream stream = getResources(file.getPath(), filename);
                        if (stream != null) {
                            return stream;
                        }
                    } else if (file.getName().equals(filename)) {
                        try {
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            // A file that cannot be opened is printed, and the search goes on with
                            // the following entries.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取@{jarName}中文件名等于@{filename}文件序列
     *
     * @param jarName  jar包
     * @param filename 文件名
     * @return
     */
    public static InputStream getResourcesFromJar(String jarName, String filename) {
        try {
            // The JarFile stays open because the returned stream reads from it; closing the jar
            // would close that stream. Without a match it is closed.
            JarFile jarFile = new JarFile(jarName);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();
                String realFilename = Path.getFileName(entryName, true);
                // The first entry, in the jar's own order, whose name passed through
                // Path.getFileName equals filename wins.
                if (realFilename.equals(filename)) {
                    return jarFile.getInputStream(entry);
                }
            }
            jarFile.close();
        } catch (IOException e) {
            // An unreadable or missing jar is printed and gives null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取@{superClass}的子类
     *
     * @param superClass 父类
     * @return
     */
    public static List<Class<?>> getClasses(String path, Class<?> superClass) {
        // Every class file under path is loaded to test it, so the scan costs one class load per
        // file.
        String classPath = Path.getClassPath();
        List<Class<?>> classes = new ArrayList<Class<?>>();

        if (path.startsWith(classPath)) {
            // Turns the directory's part below the class path into a package name: with class path
            // "/app/classes" and path "/app/classes/com/x", the rest "/com/x" becomes ".com.x". On
            // Windows the separator replaced is the backslash.
            String packageName = path.substring(classPath.length()).replace(File.separator, ".");
            File p = new File(path);
            if (p.exists()) {
                for (File file : p.listFiles()) {
                    if (file.isDirectory()) {
                        classes.addAll(getClasses(file.getPath(), superClass));
                    } else if (file.getName().endsWith(".class")) {
                        String className = packageName
                                + "."
                                + file.getName()
                                .substring(0, file.getName().length() - ".class".length());
                        // Strips the leading dot left when the class path has no trailing
                        // separator, or when path is the class path itself: ".com.x.Foo" becomes
                        // "com.x.Foo", and at the root ".Foo" becomes "Foo".
                        if (className.startsWith(".")) {
                            className = className.substring(1);
                        }
                        try {
                            // The one-argument Class.forName initialises the class, so the static
                            // initialisers of every scanned class run here, including those that
                            // do not match.
                            Class<?> c = Class.forName(className);
                            // Keeps proper subtypes only: superClass itself is left out, while
                            // abstract classes pass the test too, and so do sub-interfaces when
                            // superClass is an interface.
                            if ((superClass.isAssignableFrom(c)) && (!superClass.equals(c))) {
                                classes.add(c);
                            }
                        } catch (ClassNotFoundException | LinkageError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        return classes;
    }

    /**
     * @param path            类路径
     * @param annotationClass 注解
     * @return
     */
    public static <T extends Annotation> List<Class<?>> getAnnotatedClasses(String path, Class<T> annotationClass) {
        String classPath = Path.getClassPath();
        List<Class<?>> classes = new ArrayList<Class<?>>();

        if (path.startsWith(classPath)) {
            // Package names are derived as in getClasses(String, Class); see the worked example
            // there.
            String packageName = path.substring(classPath.length()).replace(File.separator, ".");
            File p = new File(path);
            if (p.exists()) {
                for (File file : p.listFiles()) {
                    if (file.isDirectory()) {
                        classes.addAll(getAnnotatedClasses(file.getPath(), annotationClass));
                    } else if (file.getName().endsWith(".class")) {
                        String className = packageName
                                + "."
                                + file.getName()
                                .substring(0, file.getName().length() - ".class".length());
                        if (className.startsWith(".")) {
                            className = className.substring(1);
                        }
                        try {
                            Class<?> c = Class.forName(className);
                            // getAnnotation sees only annotations kept at run time, either placed
                            // on c or inherited from a superclass when the annotation type is
                            // marked @Inherited.
                            Annotation annotation = c.getAnnotation(annotationClass);
                            if (annotation != null) {
                                classes.add(c);
                            }
                        } catch (ClassNotFoundException | LinkageError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        return classes;
    }


    /**
     * 从jar里获取包含注解的类
     *
     * @param fileName
     * @param annotationClass
     * @return
     */
    private static <T extends Annotation> List<Class<?>> getAnnotatedClassesFromJar(String fileName,
                                                                                    Class<T> annotationClass) {
        // Reads every entry of the jar. An entry name such as "com/a/B$C.class" becomes the binary
        // name "com.a.B$C", so nested classes are loaded and tested too.
        List<Class<?>> classes = new ArrayList<Class<?>>();

        // try-with-resources closes the jar when the scan ends; the Class objects already loaded
        // stay usable after that.
        try (JarFile jarFile = new JarFile(fileName)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.endsWith(".class")) {
                    String className = entryName.replace("/", ".").replace("\\", ".");
                    className = className.substring(0, className.length() - ".class".length());
                    try {
                        Class<?> c = Class.forName(className);
                        Annotation annotation = c.getAnnotation(annotationClass);
                        if (annotation != null) {
                            classes.add(c);
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * Jar counterpart of getClasses(String, Class): it uses the same entry-to-class-name
     * conversion as getAnnotatedClassesFromJar and the same proper-subtype test, and returns an
     * empty list when the jar cannot be read.
     */
    private static List<Class<?>> getClassFromJar(String fileName, Class<?> superClass) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        try (JarFile jarFile = new JarFile(fileName)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.endsWith(".class")) {
                    String className = entryName.replace("/", ".").replace("\\", ".");
                    className = className.substring(0, className.length() - ".class".length());
                    try {
                        Class<?> c = Class.forName(className);
                        if ((superClass.isAssignableFrom(c)) && (!superClass.equals(c))) {
                            classes.add(c);
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * 创建对象
     *
     * @param t
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> t, Object... parameters) {
        // A member class needs its enclosing class built first with no parameters. When that fails
        // the result is null, even for a static nested class that would not use the enclosing
        // object.
        if (t.isMemberClass()) {
            Class<?> enclosingClass = t.getEnclosingClass();
            Object o = ClassUtils.createInstance(enclosingClass);
            if (o != null) {
                int modifiers = t.getModifiers();
                String modifierNames = Modifier.toString(modifiers);
                // Static is detected from the modifier text. A static nested class is built
                // through its public no-argument constructor, and the parameters passed in are not
                // used.
                if (modifierNames.contains("static")) {
                    try {
                        return t.getConstructor().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    // An inner class's constructors take the enclosing object as their first
                    // argument, so the first declared constructor is called with that object
                    // alone.
                    Constructor<?>[] constructors = t.getDeclaredConstructors();
                    if (constructors.length > 0) {
                        try {
                            return (T) constructors[0].newInstance(o);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
            // Reached when the enclosing class cannot be built or when an inner class declares no
            // constructor.
            return null;
        }
        // Result is built directly with false and null instead of reflectively.
        if (Result.class.equals(t)) {
            return (T) new Result<Object>(false, null);
        }
        try {
            // Interfaces get a default implementation: any Set type gets a TreeSet, so elements
            // added later must be mutually comparable; any other Collection gets an ArrayList; any
            // Map gets a LinkedHashMap, which keeps insertion order. Other interfaces are logged
            // at debug level and give null.
            if (t.isInterface()) {
                //接口
                if (Collection.class.isAssignableFrom(t)) {
                    //队列
                    if (Set.class.isAssignableFrom(t)) {
                        return (T) new TreeSet<Object>();
                    } else {
                        return (T) new ArrayList<Object>();
                    }
                } else if (Map.class.isAssignableFrom(t)) {
                    //Map
                    return (T) new LinkedHashMap<Object, Object>();
                } else {
                    //其它
                    Logger.debug("Can't create instance for interface %s ", t);
                    return null;
                }
            }
            // Without parameters, only a public no-argument constructor is used; a class lacking
            // one gives null instead of an exception.
            if (parameters.length == 0) {
                Constructor<?> constructor = null;
                try {
                    constructor = t.getConstructor();
                } catch (NoSuchMethodException e) {
                }
                if (constructor != null) {
                    return t.newInstance();
                }
                return null;
            }
            // Runtime classes are the lookup key, so an Integer argument does not find a
            // constructor declared with int, and that case falls through to the loop below. A null
            // argument makes getClass throw, and the catch at the end turns that into null.
            Class<?>[] parameterTypes = new Class[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterTypes[i] = parameters[i].getClass();
            }
            Constructor<?> constructor = null;
            try {
                constructor = t.getConstructor(parameterTypes);
            } catch (NoSuchMethodException e) {
                Logger.debug(e.getMessage());
            }
            if (constructor != null) {
                Object instance = constructor.newInstance(parameters);
                if (instance != null) {
                    return (T) instance;
                }
            }
            // Fallback: the first public constructor with the same number of parameters whose
            // arguments all convert through cast wins. With public Foo(int) and the argument "5",
            // the exact lookup for Foo(String) fails, then cast("5", int.class) gives 5 and Foo(5)
            // is called. getConstructors returns constructors in no specified order.
            Constructor<?>[] constructors = t.getConstructors();
            for (Constructor<?> ctor : constructors) {
                if (ctor.getParameterTypes().length == parameterTypes.length) {
                    Object[] ps = new Object[parameters.length];
                    boolean matched = true;
                    for (int i = 0; i < parameters.length; i++) {
                        if (parameters[i] != null) {
                            Object v = cast(parameters[i], ctor.getParameterTypes()[i]);
                            // Only a null conversion rejects a constructor. Primitive targets
                            // parse bad text to 0, not null, so "abc" for an int parameter is
                            // accepted as 0.
                            if (v == null) {
                                matched = false;
                                break;
                            }
                            ps[i] = v;
                        }
                    }
                    if (matched) {
                        return (T) ctor.newInstance(ps);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有字段
     *
     * @param c
     * @return
     */
    public static List<Field> getFields(Class<?> c) {
        return getFields(c, null);
    }

    /**
     * 获取所有字段
     *
     * @param c
     * @return
     */
    public static List<Field> getFields(Class<?> c, Class<?> exitRecursiveClass) {
        // Collects c's own non-static fields, private ones included, then recursively those of
        // each superclass, so the list runs from the subclass up towards Object. A name declared
        // in both a class and its parent appears twice, subclass first.
        List<Field> list = new ArrayList<Field>();

        Field[] fields = c.getDeclaredFields();
        if (fields.length > 0) {
            for (Field f : fields) {
                String fieldName = f.getName();
                //排除内部类对外部类的引用
                if (fieldName.equals("this$0")) {
                    continue;
                }
                //排除static
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                list.add(f);
            }
        }
        // exitRecursiveClass stops the climb after its own fields are added; when it is null or
        // not in the hierarchy, the climb goes up to Object.
        if (exitRecursiveClass == null || (!c.equals(exitRecursiveClass))) {
            Class<?> superClass = c.getSuperclass();
            if (superClass != null) {
                list.addAll(getFields(superClass, exitRecursiveClass));
            }
        }
        return list;
    }

    /**
     * 获取字段
     *
     * @param c     类
     * @param names 字段名
     * @return
     */
    public static Field getField(Class<?> c, String... names) {
        // Every name is tried on c before any superclass is searched. With getField(C, "a", "b"),
        // where C declares b and its parent declares a, C.b is returned. Private fields are found
        // as well, and null comes back when no class up to Object declares any of the names.
        Field field = null;
        for (String name : names) {
            try {
                field = c.getDeclaredField(name);
            } catch (Exception e) {

            }
            if (field != null) {
                return field;
            }
        }
        Class<?> superClass = c.getSuperclass();
        if (superClass != null) {
            return getField(superClass, names);
        }
        return null;
    }

    /**
     * Looks for a method declared on c, of any access, with exactly these parameter types, then
     * climbs the superclass chain. Interfaces are not searched, so an interface default method is
     * not found. Returns null when nothing matches.
     */
    public static Method getMethod(Class<?> c, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = c.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {

        }
        if (method == null) {
            Class<?> superClass = c.getSuperclass();
            if (superClass != null) {
                method = getMethod(superClass, name, parameterTypes);
            }
        }
        return method;
    }

    /**
     * 数据类型转换
     *
     * @param value    值
     * @param dataType 数据类型
     * @return
     */
    public static Object cast(Object value, DataType dataType) {
        // Null input always gives null, whatever the data type.
        if (value == null) {
            return null;
        }
        Class<?> valueClass = value.getClass();
        // Dates normalise to Timestamp: a Timestamp passes through, and any other Date is wrapped
        // by its millisecond time. Other values are parsed from their trimmed text by DateUtils,
        // giving null when that fails.
        if (dataType == DataType.Date) {
            if (value instanceof Timestamp) {
                return value;
            }
            if (value instanceof Date) {
                return new Timestamp(((Date) value).getTime());
            }
            String s = (value instanceof String) ? ((String) value) : String.valueOf(value);
            Date date = DateUtils.valueOf(s.trim());
            return date != null ? new Timestamp(date.getTime()) : null;
        } else if (dataType == DataType.Float) {
            // Any Number becomes a Double, so Integer 3 gives 3.0, and BigDecimal values beyond
            // double precision are rounded. Other values are parsed as text, and text that is not
            // a number gives 0.0.
            if (Number.class.isAssignableFrom(valueClass)) {
                return ((Number) value).doubleValue();
            } else if (valueClass.equals(float.class) || valueClass.equals(double.class)
                    || valueClass.equals(short.class) || valueClass.equals(int.class) || valueClass.equals(byte.class)
                    || valueClass.equals(long.class)) {
                return (double) value;
            }
            return valueOf(StringUtils.getString(value), double.class);
        } else if (dataType == DataType.Integer) {
            // Byte, Short and Integer keep their own boxed type. Every other Number, Double
            // included, becomes a Long through longValue, so 2.9 gives 2.
            if (Byte.class.isAssignableFrom(valueClass)) {
                return ((Byte) value).byteValue();
            } else if (Short.class.isAssignableFrom(valueClass)) {
                return ((Short) value).shortValue();
            } else if (Integer.class.isAssignableFrom(valueClass)) {
                return ((Integer) value).intValue();
            } else if (Number.class.isAssignableFrom(valueClass)) {
                return ((Number) value).longValue();
            } else if (valueClass.equals(short.class) || valueClass.equals(int.class) || valueClass.equals(byte.class)
                    || valueClass.equals(long.class)) {
                return value;
            } else if (valueClass.equals(boolean.class) || valueClass.equals(Boolean.class)) {
                // Booleans become 1 or 0. The string "true" also gives 1, but only in lower case,
                // since "TRUE" falls through to number parsing and gives 0.
                return ((Boolean) value) ? 1 : 0;
            } else if ("true".equals(value)) {
                return 1;
            }
            // Remaining values are parsed as long: "12.7" gives 12 through Double, and "abc" gives
            // 0.
            return valueOf(StringUtils.getString(value), long.class);
        } else if (dataType == DataType.Enum) {
            // An enum constant is stored as the text of its "value" field if the enum has one,
            // else as the text of its ordinal read through invoke. A constant at ordinal 2 with no
            // such field gives "2", and a null field value gives an empty string.
            if (valueClass.isEnum()) {
                Field valueField = getField(valueClass, "value");
                Object enumValue = null;
                if (valueField != null) {
                    enumValue = getValue(value, valueField);
                } else {
                    enumValue = invoke(value, "ordinal", new Class<?>[]{});
                }
                return enumValue == null ? "" : String.valueOf(enumValue);
            }
            return valueOf(StringUtils.getString(value), long.class);
        } else if (dataType == DataType.Boolean) {
            if (valueClass.equals(boolean.class) || valueClass.equals(Boolean.class)) {
                return value;
            }
            String s = StringUtils.getString(value);
            // Only "false" and "0", case ignored, give false; any other text, "no" included, gives
            // true.
            if ("false".equalsIgnoreCase(s) || "0".equalsIgnoreCase(s)) {
                return false;
            }
            return true;
        } else if (dataType == DataType.Binary) {
            // A byte array passes through unchanged, and a stream is read to its end into a new
            // array in 1024-byte chunks. The input stream is left open for its owner to close, and
            // a read error keeps the bytes read so far.
            if (valueClass.isArray() && valueClass.getComponentType().equals(byte.class)) {
                return value;
            }
            if (InputStream.class.isAssignableFrom(valueClass)) {
                InputStream inputStream = (InputStream) value;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = inputStream.read(buffer)) > 0) {
                        stream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] b = stream.toByteArray();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return b;
            }
            // Anything else is turned into text and encoded as UTF-8, so the Integer 12 becomes
            // the two bytes of "12".
            String s = String.valueOf(value);
            try {
                return s.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return value;
        } else if (dataType == DataType.String) {
            return StringUtils.getString(value);
        }
        // Types with no branch here, and a null dataType, return the value unchanged.
        return value;
    }

    /**
     * 字符串转其它类型数据
     *
     * @param value 字符串数据
     * @param c     转换后的类型
     * @return
     */
    @TestMethod(
            parameters = {"123", "java.lang.Long"}
    )
    public static Object valueOf(String value, Class<?> c) {
        // The target class is tested branch by branch. For integer targets, text with a fraction
        // goes through Double and is truncated, so "12.9" gives 12 for int.class; whole text is
        // parsed directly.
        if (c.equals(String.class)) {
            return value;
        } else if (c.equals(int.class)) {
            // Because the ternary's operands are promoted, the 0 used for null or non-numeric text
            // comes back boxed as the requested type: Integer here, Byte for byte, Short for
            // short, Long for long, Double for double and Float for float. Whole-number text out
            // of range, such as "3000000000", makes Integer.valueOf throw NumberFormatException to
            // the caller, while "3000000000.0" passes through Double and saturates to
            // Integer.MAX_VALUE.
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? 0 : (PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double
                    .valueOf(value).intValue() : Integer.valueOf(value));
        } else if (c.equals(Integer.class)) {
            // Wrapper targets give null instead of 0 for null or non-numeric text.
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? null : Integer
                    .valueOf(PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double.valueOf(value).intValue() : Integer
                            .valueOf(value));
        } else if (c.equals(BigInteger.class)) {
            // Going through BigDecimal lets decimal text be truncated without overflow: "12.9"
            // gives 12.
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? null : new BigDecimal(value)
                    .toBigInteger();
        } else if (c.equals(boolean.class)) {
            // The primitive target accepts "true" in any case, or "1". The Boolean wrapper below
            // uses Boolean.valueOf, for which "1" is false.
            return value == null ? false : ("true".equalsIgnoreCase(value) || "1".equals(value));
        } else if (c.equals(Boolean.class)) {
            return value == null ? null : Boolean.valueOf(value);
        } else if (c.equals(byte.class)) {
            // Fractional text is narrowed through Double: "300.0" becomes the int 300 and then the
            // byte 44, keeping the low eight bits. Whole text "300" makes Byte.valueOf throw
            // NumberFormatException.
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? 0 : (PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double
                    .valueOf(value).byteValue() : Byte.valueOf(value));
        } else if (c.equals(Byte.class)) {
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? null : Byte
                    .valueOf(PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double.valueOf(value).byteValue() : Byte
                            .valueOf(value));
        } else if (c.equals(char.class)) {
            // Only the first character is kept; empty text throws StringIndexOutOfBoundsException.
            return value == null ? null : value.charAt(0);
        } else if (c.equals(short.class)) {
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? 0 : (PATTERN_NUMBER_FLOAT
                    .matcher(value).matches() ? Double.valueOf(value).shortValue() : Short.valueOf(value));
        } else if (c.equals(Short.class)) {
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? null : Short
                    .valueOf(PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double.valueOf(value).shortValue() : Short
                            .valueOf(value));
        } else if (c.equals(long.class)) {
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? 0 : (PATTERN_NUMBER_FLOAT.matcher(
                    value).matches() ? Double.valueOf(value).longValue() : Long.valueOf(value));
        } else if (c.equals(Long.class)) {
            return ((value == null) || (!PATTERN_NUMBER.matcher(value).matches())) ? null : Long
                    .valueOf(PATTERN_NUMBER_FLOAT.matcher(value).matches() ? Double.valueOf(value).longValue() : Long
                            .valueOf(value));
        } else if (c.equals(double.class)) {
            // Only text matching PATTERN_NUMBER_EXPONENT is parsed; "abc" gives 0.
            return ((value == null) || (!PATTERN_NUMBER_EXPONENT.matcher(value).matches())) ? 0 : Double.valueOf(value)
                    .doubleValue();
        } else if (c.equals(Double.class)) {
            return ((value == null) || (!PATTERN_NUMBER_EXPONENT.matcher(value).matches())) ? null : Double.valueOf(value);
        } else if (c.equals(BigDecimal.class)) {
            // The text passes through double, so digits beyond double precision are lost, as in a
            // twenty-digit integer.
            return ((value == null) || (!PATTERN_NUMBER_EXPONENT.matcher(value).matches())) ? null : BigDecimal
                    .valueOf(Double.valueOf(value).doubleValue());
        } else if (c.equals(float.class)) {
            return ((value == null) || (!PATTERN_NUMBER_EXPONENT.matcher(value).matches())) ? 0 : Float.valueOf(value)
                    .floatValue();
        } else if (c.equals(Float.class)) {
            return ((value == null) || (!PATTERN_NUMBER_EXPONENT.matcher(value).matches())) ? null : Float.valueOf(value);
        } else if (Date.class.isAssignableFrom(c)) {
            return DateUtils.valueOf(value);
        } else if (Pattern.class.isAssignableFrom(c)) {
            return value == null ? null : Pattern.compile(value);
        } else if (c.equals(Class.class)) {
            try {
                // An unknown class name is printed and the generic steps below then run; Class has
                // no public constructors, so the result ends as null.
                return Class.forName(value);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (c.isEnum()) {
            if (value == null) {
                return null;
            } else if (!PATTERN_NUMBER_INTEGER.matcher(value).matches()) {
                try {
                    // A constant's name, as Enum.toString() writes it.
                    return Enum.valueOf((Class<? extends Enum>) c, value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // Whole-number text is matched, ignoring case, against each constant's "value"
                // field text, or against its ordinal when there is no such field.
                Object[] constants = c.getEnumConstants();
                for (Object constant : constants) {
                    // getField climbs from a constant's own class up to the enum type; the two
                    // differ for a constant with a body.
                    Field valueField = getField(constant.getClass(), "value");
                    if (valueField != null) {
                        valueField.setAccessible(true);
                        try {
                            Object enumValue = valueField.get(constant);
                            // The field value is compared as text, so a null field value compares
                            // as "null".
                            if (String.valueOf(enumValue).equalsIgnoreCase(value)) {
                                return constant;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (String.valueOf(((Enum<?>) constant).ordinal()).equals(value)) {
                        return constant;
                    }
                }
            }
        }
        // Arrays, maps and collections are built from JSON text when Json.isJsonObject accepts it;
        // otherwise conversion goes on below.
        if (((c.isArray()) || (Map.class.isAssignableFrom(c)) || (Collection.class.isAssignableFrom(c)))) {
            if (Json.isJsonObject(value)) {
                return Json.fromJson(value, c);
            }
        }
        // Abstract types and interfaces cannot be constructed, so they give null here.
        if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            return null;
        }
        // A public constructor taking one String is preferred, so a class declaring X(String) gets
        // the text as it is.
        Constructor<?> constructor = null;
        try {
            constructor = c.getConstructor(String.class);
        } catch (Exception e) {

        }
        if (constructor != null) {
            try {
                return constructor.newInstance(value);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Otherwise each public one-argument constructor is tried, with the text converted to its
        // parameter type by this same method. The first conversion that is not null and whose
        // construction succeeds wins. Since primitive targets turn bad text into 0, a constructor
        // X(int) receives 0 for "abc".
        Constructor<?>[] constructors = c.getConstructors();
        for (Constructor<?> ctor : constructors) {
            if (ctor.getParameterTypes().length == 1) {
                Object v = valueOf(value, ctor.getParameterTypes()[0]);
                if (v != null) {
                    try {
                        return ctor.newInstance(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 对象转换
     *
     * @param o     对象
     * @param c     转换后的类型
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o, Class<?> c) {
        // A null object gives null, even for a primitive target.
        if (o == null) {
            return null;
        }
        // An instance of c or of a subtype is returned unchanged. A boxed value never counts as
        // assignable to a primitive class, so Integer 5 for int.class goes through the text path
        // and gives 5, while Double 2.5 becomes "2.5" and then 2.
        if (c.isAssignableFrom(o.getClass())) {
            return (T) o;
        }
        String s = String.valueOf(o);
        // Strings, enums and basis types convert by parsing the value's text with valueOf.
        if (c.isPrimitive() || isBasisType(c) || o.getClass().equals(String.class) || c.isEnum()) {
            return (T) valueOf(s, c);
        }
        // Any other target is built empty and filled by copying source fields to target fields of
        // the same name. Null source values are skipped, so the target keeps its defaults.
        // setValue converts each value with this method, so nested objects are copied the same
        // way.
        Object instance = createInstance(c);
        if (instance == null) {
            return null;
        }
        List<Field> fields = getFields(o.getClass());
        if (fields != null && fields.size() > 0) {
            for (Field field : fields) {
                Object value = getValue(o, field);
                if (value == null) {
                    continue;
                }
                Field targetField = getField(c, field.getName());
                if (targetField != null) {
                    setValue(targetField, instance, value);
                }
            }
        }
        return (T) instance;
    }

    /**
     * 取得字段值
     *
     * @param o     对象
     * @param field 字段
     * @return
     */
    public static Object getValue(Object o, Field field) {
        // Reads through a method named "get" plus the capitalised field name when getMethod finds
        // one on the declaring class or its superclasses, otherwise straight from the field.
        // setAccessible lets the field read work on private fields. Any failure is printed and
        // gives null, so null can mean either a null value or a failed read.
        if (field != null && o != null) {
            field.setAccessible(true);
            Method method = getMethod(field.getDeclaringClass(), "get" + StringUtils.capitalize(field.getName()),
                    field.getType());
            try {
                return method != null ? method.invoke(o) : field.get(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 取得字段值
     *
     * @param o         对象
     * @param fieldName 字段
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static Object getValue(Object o, String fieldName) {
        // A Map answers first when it holds a non-null value for the key. Otherwise, and for other
        // objects, the name is looked up as a field through the class hierarchy. Basis types such
        // as String or Integer give null, as does a name StringUtils.isBlankString rejects.
        if (o != null && !StringUtils.isBlankString(fieldName)) {
            if (o instanceof Map) {
                Object value = ((Map) o).get(fieldName);
                if (value != null) {
                    return value;
                }
            }
            Class<?> c = o.getClass();
            if (ClassUtils.isBasisType(c)) {
                return null;
            }
            Field field = ClassUtils.getField(c, fieldName);
            if (field != null) {
                return getValue(o, field);
            }
        }
        return null;
    }

    /**
     * 设置字段值
     *
     * @param field    字段
     * @param instance 对象
     * @param value    字段值
     */
    public static void setValue(Field field, Object instance, Object value) {
        // A missing field or instance is ignored, and so is null for a primitive field, which
        // Field.set would reject.
        if (field == null || instance == null) {
            return;
        }
        if (value == null && field.getType().isPrimitive()) {
            return;
        }

        field.setAccessible(true);
        // The setter is searched on the instance's runtime class and its superclasses, with the
        // field's type as parameter. Whether the value goes through the setter or the field, cast
        // converts it first, so "42" given for an int field is stored as 42.
        Method method = getMethod(instance.getClass(), "set" + StringUtils.capitalize(field.getName()),
                field.getType());
        try {
            if (method != null) {
                method.invoke(instance, new Object[]{cast(value, field.getType())});
            } else {
                field.set(instance, cast(value, field.getType()));
            }
        } catch (Exception e) {
            // Failures, such as a setter that throws, are printed, and the field may be left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * 调用类的getInstance方法
     *
     * @param className
     * @param methodName
     * @return
     */
    public static Object invoke(String className, String methodName, Class<?>[] parameterTypes, boolean isStatic) {
        // Class.forName loads and initialises the class by name, and getMethod finds public
        // methods only, inherited ones included. For a static method the Class object is passed as
        // the receiver, which Method.invoke ignores for static methods; otherwise a fresh object
        // from createInstance receives the call.
        try {
            Class<?> c = Class.forName(className);
            if (c == null) {
                return null;
            }
            Method m = c.getMethod(methodName, parameterTypes);
            if (m == null) {
                return null;
            }
            return m.invoke(isStatic ? c : createInstance(c));
        } catch (Exception e) {
            // Every failure, including an unknown class or method, is logged at debug level and
            // gives null, so null can also mean the method returned null.
            Logger.debug("Invoke failure,Class name %s,Method name %s ,%s", className, methodName, e.getMessage());
        }
        return null;
    }

    /**
     * 调用对象的方法
     *
     * @param instance       对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @return
     */
    public static Object invoke(Object instance, String methodName, Class<?>[] parameterTypes) {
        // Only public methods of the object's runtime class, inherited ones included, are found.
        // cast(Object, DataType) calls this with "ordinal" to read an enum constant's position.
        if (instance == null) {
            return null;
        }
        try {
            Method m = instance.getClass().getMethod(methodName, parameterTypes);
            if (m == null) {
                return null;
            }
            return m.invoke(instance);
        } catch (Exception e) {
            // Failures are logged at debug level and give null.
            Logger.debug("Invoke failure,Class name %s,Method name %s ,%s", instance.getClass().getName(), methodName,
                    e.getMessage());
        }
        return null;
    }

    /**
     * Converts "1" through the numeric path and "Descending" through the name path, and prints
     * true only when both give the same SortDirection constant.
     */
    public static void main(String[] args) {
        Object o1 = valueOf("1", SortDirection.class);
        Object o2 = valueOf("Descending", SortDirection.class);
        System.out.println(o1 == o2);
    }
}
