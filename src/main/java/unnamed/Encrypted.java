package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数加密注解
 */
@Documented//说明该注解被包含在javadoc中
@Target(ElementType.PARAMETER)//说明该注解用于方法参数
@Retention(RetentionPolicy.RUNTIME)//注解将被VM保存，所以他们能在运行时被JVM或其他使用反射机制的代码所读取和使用,
//这也是为什么可以使用反射获取方法的注解
public @interface Encrypted {
}
