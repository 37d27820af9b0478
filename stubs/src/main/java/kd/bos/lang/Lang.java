// Stand-in for the platform enum kd.bos.lang.Lang: the languages of the platform; the stand-in speaks one.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
