<?xml version="1.0" encoding="UTF-8"?>
<!--
  絵コンテ(SBDTableModel.getDocument の XML)を HTML の表にする。
  MakeHTML は DOMSource から変換するので、要素は名前空間なしで見える。
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/storyboard">
		<html>
			<head>
				<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
				<title><xsl:value-of select="title"/></title>
			</head>
			<body>
				<h1><xsl:value-of select="title"/></h1>
				<table border="1">
					<tr><th>カット</th><th>画面</th><th>内容</th><th>台詞</th><th>秒</th><th>計</th></tr>
					<xsl:for-each select="table/tr">
						<tr>
							<td><xsl:value-of select="cut"/></td>
							<td><img src="{img}" width="160"/></td>
							<td><xsl:value-of select="desc"/></td>
							<td><xsl:value-of select="words"/></td>
							<td><xsl:value-of select="sec"/></td>
							<td><xsl:value-of select="total"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
