/*
 * The feedback POST body; Gson writes it as a single content field.
 */
package com.cytaria.powersave.superstrong.bean

class CFeedbackBean(val content: String)
